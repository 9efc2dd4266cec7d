package com.galnebex.module

import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * First look at every reply. A String reply (the Alipay order sign) is passed on as raw text. A
 * {msg, ...} object that names no field of the expected bean (which has no msg field) is the server
 * refusing the request: the call fails with that msg as the exception's message, which the
 * presenters show. Any other reply goes on to the next converter (Gson).
 */
class ResponseConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        if (type == String::class.java) {
            return Converter<ResponseBody, String> { body -> body.use { it.string() } }
        }
        val next = retrofit.nextResponseBodyConverter<Any>(this, type, annotations)
        val fieldNames = fieldNames(type)
        return Converter<ResponseBody, Any> { body ->
            val contentType = body.contentType()
            val text = body.use { it.string() }
            val reply = try {
                JsonParser().parse(text)
            } catch (e: JsonParseException) {
                null
            }
            val replyObject = if (reply != null && reply.isJsonObject) reply.asJsonObject else null
            val msg = replyObject?.get("msg")
            if (replyObject != null && msg != null && msg.isJsonPrimitive && replyObject.keySet().none { it in fieldNames }) {
                throw IOException(msg.asString)
            }
            next.convert(ResponseBody.create(contentType, text))
        }
    }

    /** The JSON names of the expected bean's fields. */
    private fun fieldNames(type: Type): Set<String> {
        val names = HashSet<String>()
        var beanClass = (if (type is ParameterizedType) type.rawType else type) as? Class<*>
        while (beanClass != null) {
            beanClass.declaredFields.forEach { names += it.getAnnotation(SerializedName::class.java)?.value ?: it.name }
            beanClass = beanClass.superclass
        }
        return names
    }
}
