/*
 * Reports the OpenHarmony version string, the API level and the HarmonyOS platform version, the
 * last read from android.os.SystemProperties via reflection. Each public getter runs its lookup
 * through wrapperStub, so any thrown failure gives null, or 0 for the API level, instead of
 * propagating.
 */
package com.dk.jbs.utils

import android.util.Log
import ohos.system.version.SystemVersion
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object SystemVersionDelegate {
    internal val tag: String = SystemVersionDelegate::class.java.simpleName
    /**
     * Resolved once on first access; stays null if the class or its get(String) method is missing,
     * and getSystemProperty then returns null.
     */
    private val sSystemPropertiesGetMethod: Method? by lazy {
        var method: Method? = null

        try {
            method = Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
        } catch (e: ClassNotFoundException) {
            Log.w(tag, e)
        } catch (e: NoSuchMethodException) {
            Log.w(tag, e)
        }

        method
    }

    fun getOpenHarmonyVersion(): String? {
        return wrapperStub {
            SystemVersion.getVersion()
        }
    }

    fun getHarmonyOsVersion(): String? {
        return wrapperStub {
            getSystemProperty("hw_sc.build.platform.version")
        }
    }

    fun getApiVersion(): Int {
        // A failed or null lookup becomes 0.
        return wrapperStub {
            SystemVersion.getApiVersion()
        } ?: 0
    }

    private fun getSystemProperty(propName: String?): String? {
        try {
            if (sSystemPropertiesGetMethod != null) {

                // get is static, so the receiver argument is null.
                val o = sSystemPropertiesGetMethod!!.invoke(null, propName)
                return if (o == null) null else o.toString()
            }
        } catch (e: IllegalAccessException) {
            Log.w(tag, e)
        } catch (e: InvocationTargetException) {
            Log.w(tag, e)
        }

        return null
    }

    // Runs f and swallows any failure, e.g. when the HarmonyOS classes are absent.
    private fun <T> wrapperStub(f: () -> T): T? {
        return try {
            f()
        } catch (e: Throwable) {
            null
        }
    }
}
