/*
 * Carries no data; a profile's device list records only how many there are.
 */
package com.galvano.platform.account.model

class JoypleDevice
