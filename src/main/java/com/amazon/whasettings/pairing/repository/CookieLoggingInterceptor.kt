/*
 * OkHttp interceptor that adds the given cookie header to each outgoing request, then logs the
 * response code, headers and body at debug level. Reading a body consumes its stream, so the body
 * is read once into a string and the response is rebuilt around a new body made from that string.
 */
package com.amazon.whasettings.pairing.repository

import android.util.Log

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class CookieLoggingInterceptor(
    private val repository: WhafesRepository,
    private val cookieHeader: String
 ) : Interceptor {
     override fun intercept(chain: Interceptor.Chain): Response {
         val request = chain.request()

         val newRequest: Request = request.newBuilder()
             .addHeader("Cookie", cookieHeader)
             .build()

         val response = chain.proceed(newRequest)

         val responseBody = response.body!!
         val responseBodyString = responseBody.string()

         Log.d(repository.TAG, "Code: ${response.code}")
         Log.d(repository.TAG, "Headers: ${response.headers}")
         Log.d(repository.TAG, "Body: $responseBodyString")

         // The rebuilt body keeps the original content type, so converters further down the chain
         // parse it as before.
         return response.newBuilder()
             .body(
                 responseBodyString.toResponseBody(
                     responseBody.contentType()
                 )
             )
             .build()
     }
 }
