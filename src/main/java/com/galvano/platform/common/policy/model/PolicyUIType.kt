package com.galvano.platform.common.policy.model

/** How the game asks for agreement: implied by playing (the play button) or by ticking each policy. */
enum class PolicyUIType { IMPLICIT_TERMS, EXPLICIT_TERMS }
