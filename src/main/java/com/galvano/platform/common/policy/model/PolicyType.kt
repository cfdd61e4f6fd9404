package com.galvano.platform.common.policy.model

/** The policies whose pages a player can open. */
enum class PolicyType { SERVICE, PRIVACY }
