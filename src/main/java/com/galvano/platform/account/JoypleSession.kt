package com.galvano.platform.account

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.AuthType
import com.galvano.platform.common.core.JoypleSharedPreferenceManager
import com.galvano.platform.common.log.JoypleLogger

import kotlin.LazyThreadSafetyMode

/**
 * 조이플 세션 관리 싱글톤
 * 로그인 세션 상태, 액세스 토큰, 리프레시 토큰 관리
 */
class JoypleSession {

    /**
     * 세션 상태 enum
     */
    enum class State {
        /** 세션 열림 (로그인 상태) */
        OPEN,

        /** 세션 닫힘 (로그아웃 상태) */
        CLOSED
    }

    companion object {
        private const val TAG = "JoypleSession2"

        @JvmStatic
        val instance: JoypleSession by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            JoypleSession()
        }
    }

    /** 세션 상태 */
    var state: State = State.CLOSED
        private set

    /** 액세스 토큰 */
    var accessToken: String = ""
        private set

    /** 리프레시 토큰 */
    var refreshToken: String = ""
        private set

    /**
     * The token and state writes are grouped under this lock so they change together.
     */
    private val LOCK = Any()

    /**
     * 세션 만료 처리
     * 모든 토큰 및 세션 정보 초기화
     */
    fun expires() {
        synchronized(LOCK) {
            accessToken = ""
            refreshToken = ""
            state = State.CLOSED
        }

        // SharedPreference에서도 토큰 정보 초기화
        JoypleSharedPreferenceManager.clearTokens()
        // Expiring the session also resets the stored agreement and marketing push consent flags
        // to false.
        JoypleSharedPreferenceManager.setAgreementStatus(false)
        JoypleSharedPreferenceManager.setAgreementPushMarketing(false)

        JoypleLogger.i("$TAG Session has been expired!")
    }

    /**
     * 현재 로그인 타입 반환
     *
     * @return 현재 로그인된 인증 타입
     */
    fun getLoginType(): AuthType {
        val loginTypeStr = JoypleSharedPreferenceManager.getLoginType()

        return try {
            // A null or empty stored type is treated as GUEST.
            if (loginTypeStr.isNullOrEmpty()) {
                // SharedPreference에 저장된 타입이 없으면 GUEST 반환
                AuthType.GUEST
            } else {
                AuthType.valueOf(loginTypeStr)
            }
        } catch (e: IllegalArgumentException) {
            // 잘못된 값이면 GUEST 반환 및 로그
            JoypleLogger.e("$TAG [getLoginType] Invalid AuthType received: $loginTypeStr")
            // A stored name that matches no AuthType constant also falls back to GUEST instead of
            // throwing.
            AuthType.GUEST
        }
    }

    /**
     * 세션이 현재 열려 있는지 확인
     *
     * @return 세션 열림 여부
     */
    val isOpened: Boolean
        get() = state == State.OPEN

    /**
     * 세션 상태만 초기화 (토큰은 유지)
     */
    fun resetSessionStateOnly() {
        // Tokens in memory and in preferences are kept, so restoreSessionByTokenInfo() can reopen
        // the session later.
        state = State.CLOSED
        JoypleLogger.i("$TAG Session has been expired! (Only Session State)")
    }

    /**
     * SharedPreference에 저장된 토큰으로 세션 복원
     */
    fun restoreSessionByTokenInfo() {
        // Reads the tokens last saved to preferences, using the main context.
        val context = JoypleGameInfoManager.GetInstance().getMainContext()
        val accessToken = JoypleSharedPreferenceManager.getAccessToken(context)
        val refreshToken = JoypleSharedPreferenceManager.getRefreshToken(context)
        restoreSessionByTokenInfo(accessToken, refreshToken)
    }

    /**
     * 지정된 토큰 정보로 세션 복원
     *
     * @param accessToken  - 액세스 토큰
     * @param refreshToken - 리프레시 토큰
     */
    fun restoreSessionByTokenInfo(accessToken: String?, refreshToken: String?) {
        // Both tokens are required. If either is null or empty, the whole session is expired and
        // the stored tokens are cleared.
        if (accessToken.isNullOrEmpty() || refreshToken.isNullOrEmpty()) {
            JoypleLogger.e("$TAG Failed to restore session: accessToken empty=${accessToken.isNullOrEmpty()}, refreshToken empty=${refreshToken.isNullOrEmpty()}")
            expires()
            return
        }

        synchronized(LOCK) {
            this.accessToken = accessToken
            this.refreshToken = refreshToken
            this.state = State.OPEN
        }

        // SharedPreference에도 저장 (동기화)
        JoypleSharedPreferenceManager.setTokens(accessToken, refreshToken)
    }
}
