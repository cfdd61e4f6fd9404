package com.galvano.platform.account

/**
 * JoypleAuthService 싱글톤 인스턴스 제공 팩토리
 */
internal object JoypleAuthServiceInstanceFactory : () -> JoypleAuthService {
    /**
     * Each call constructs and returns a new JoypleAuthService.
     */
    override fun invoke(): JoypleAuthService = JoypleAuthService()
}
