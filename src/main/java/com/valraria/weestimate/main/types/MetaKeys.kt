/*
 * Groups string constants: the first nine name estimate metadata fields, and the last three are
 * fixed job-number and registration values.
 */
package com.valraria.weestimate.main.types

object MetaKeys {
    const val EST_MESSAGE = "estimate_message_const"
    const val CLAIM_NUMBER = "claim_number_const"
    const val REG_NUMBER = "registration_number_const"
    const val CREATE_BY = "created_by_const"
    const val ADDRESS = "address_const"
    const val CUSTOMER_NAME = "customer_name_const"
    const val JOB_NUMBER = "job_number_const"
    const val PHONE_NUMBER = "phone_number_const"
    const val EMAIL_ADDRESS = "email_address_const"

    /**
     * These are literal values rather than key names, so they are stored as field contents.
     */
    const val NEW_ESTIMATE_JOB_NUM: String = "000"
    const val CUSTOM_ESTIMATE_JOB_NUM: String = "1"
    const val GENERIC_REG_NUM: String = "GENERIC"
}
