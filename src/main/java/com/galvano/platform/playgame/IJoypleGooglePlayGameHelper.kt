package com.galvano.platform.playgame

import android.app.Activity
import com.galvano.platform.common.core.JoypleResult

/**
 * Every member hands its result back as a return value. reportScore and setInputKeyMapping return
 * nothing, so callers get no success or failure from them.
 */
internal interface IJoypleGooglePlayGameHelper {
    // 초기 Activity 설정
    fun init(activity: Activity): JoypleResult<Void?>

    // 자동로그인 체크 기능
    fun autoLogIn(activity: Activity): JoypleResult<Void?>

    // 로그인
    fun logIn(activity: Activity): JoypleResult<Void?>

    // 로그아웃
    fun logOut(): JoypleResult<Void?>

    // 로그인 여부 확인
    fun isLoginIn() : Boolean

    // PGS 서버에서 현재 로그인 상태 조회
    fun requestLoginStateByPGS(): JoypleResult<Boolean>

    // PGS 연결을 위한 토큰 요청
    fun requestServerAuthCode(): JoypleResult<String>

    // 리더보드 점수 등록
    fun reportScore(activity: Activity, score: Long, leaderboardId: String)

    // 업적 진행 상황 업데이트
    fun reportProgress(activity: Activity, achievementID: String, progress: Double): JoypleResult<Void?>

    // 리더보드 UI 표시
    fun showLeaderboardByUI(activity: Activity, leaderboardID: String?): JoypleResult<Void?>

    // 업적 UI 표시
    fun showAchievementsByUI(activity: Activity): JoypleResult<Void?>

    // 키 설정 매핑
    fun setInputKeyMapping(activity: Activity, inputGroups: List<GoogleInputGroup>)
}
