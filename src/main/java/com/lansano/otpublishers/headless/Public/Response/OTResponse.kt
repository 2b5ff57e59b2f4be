package com.lansano.otpublishers.headless.Public.Response

/**
 * The outcome of an SDK request, handed to an OTCallback.
 */
class OTResponse(val responseCode: Int, val responseMessage: String?)
