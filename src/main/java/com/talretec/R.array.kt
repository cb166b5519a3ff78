/*
 * Holds companion helpers that build a short tag from an object's class name and identity hash,
 * build a child coroutine context from a scope plus an added context, walk caller frames to find
 * an undispatched coroutine and hand it thread context, and read and write typed Bundle values.
 * The class's own zza returns zzpj.zza.zza().zzl(). The file-level suppression lets it refer to
 * coroutine types such as UndispatchedCoroutine and UndispatchedMarker that the library keeps
 * internal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.talretec

import android.os.Bundle
import com.google.android.gms.internal.measurement.zzpj
import com.google.android.gms.measurement.internal.zzej
import com.google.android.gms.measurement.internal.zzem
import com.google.android.gms.measurement.internal.zzen
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.CopyableThreadContextElement
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DispatchedCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.UndispatchedCoroutine
import kotlinx.coroutines.UndispatchedMarker

open class `R$array` : zzej {

    override fun zza(): Any? {
        val flags: zzem = zzen.zza
        return zzpj.zza.zza().zzl()
    }

    companion object {
        @JvmField
        val INSTANCE = `R$array`()

        @JvmStatic
        fun buildShortClassTag(cls: Any?, out: StringBuilder) {
            if (cls == null) {
                out.append("null")
            } else {
                var simpleName = cls.javaClass.simpleName
                // Anonymous classes have an empty simple name, so the text after the last dot of
                // the binary name is used, e.g. "Foo$1" from "com.x.Foo$1".
                if (simpleName.length <= 0) {
                    simpleName = cls.javaClass.name
                    val end = simpleName.lastIndexOf('.')
                    if (end > 0) {
                        simpleName = simpleName.substring(end + 1)
                    }
                }
                out.append(simpleName)
                out.append('{')
                out.append(Integer.toHexString(System.identityHashCode(cls)))
            }
        }

        @JvmStatic
        fun newCoroutineContext(scope: CoroutineScope, context: CoroutineContext): CoroutineContext {
            val scopeContext = scope.coroutineContext
            val hasCopyableElements = { result: Boolean, element: CoroutineContext.Element ->
                result || element is CopyableThreadContextElement<*>
            }
            val hasElement = scopeContext.fold(false, hasCopyableElements)
            val hasElementInContext = context.fold(false, hasCopyableElements)
            val mergedContext: CoroutineContext
            // With no copyable elements on either side, a plain plus is enough.
            if (!hasElement && !hasElementInContext) {
                mergedContext = scopeContext.plus(context)
            } else {
                var leftover = context
                // copy the scope's copyable elements for the new coroutine, merging those also present in the added context
                val folded = scopeContext.fold<CoroutineContext>(EmptyCoroutineContext) { result, element ->
                    if (element !is CopyableThreadContextElement<*>) {
                        result.plus(element)
                    } else {
                        val newElement = leftover[element.key]
                        if (newElement == null) {
                            result.plus(element.copyForChild())
                        } else {
                            // The merged key is removed from leftover so the final plus does not
                            // overwrite the merged element.
                            leftover = leftover.minusKey(element.key)
                            result.plus(element.mergeForChild(newElement))
                        }
                    }
                }
                if (hasElementInContext) {
                    // Copyable elements found only in the added context are copied for the child
                    // as well.
                    leftover = leftover.fold<CoroutineContext>(EmptyCoroutineContext) { result, element ->
                        if (element is CopyableThreadContextElement<*>) {
                            result.plus(element.copyForChild())
                        } else {
                            result.plus(element)
                        }
                    }
                }
                mergedContext = folded.plus(leftover)
            }
            val dispatcher: CoroutineDispatcher = Dispatchers.Default
            // Dispatchers.Default is added only when no ContinuationInterceptor is present.
            return if (mergedContext !== dispatcher && mergedContext[ContinuationInterceptor] == null) {
                mergedContext.plus(dispatcher)
            } else {
                mergedContext
            }
        }

        @JvmStatic
        fun updateUndispatchedCompletion(
            continuation: Continuation<*>,
            context: CoroutineContext,
            oldValue: Any?
        ): UndispatchedCoroutine<*>? {
            if (continuation !is CoroutineStackFrame) {
                return null
            }
            if (context[UndispatchedMarker] == null) {
                return null
            }
            var frame: CoroutineStackFrame = continuation
            var undispatchedCompletion: UndispatchedCoroutine<*>? = null
            while (true) {
                if (frame is DispatchedCoroutine<*>) {
                    break
                }
                val caller = frame.callerFrame ?: break
                if (caller is UndispatchedCoroutine<*>) {
                    undispatchedCompletion = caller
                    break
                }
                frame = caller
            }
            if (undispatchedCompletion != null) {
                undispatchedCompletion.saveThreadContext(context, oldValue)
            }
            return undispatchedCompletion
        }

        @JvmStatic
        fun putBundleValue(bundle: Bundle, value: Any) {
            if (value is Double) {
                bundle.putDouble("value", value)
            } else if (value is Long) {
                bundle.putLong("value", value)
            } else {
                bundle.putString("value", value.toString())
            }
        }

        @Suppress("DEPRECATION")
        @JvmStatic
        fun getTypedBundleValue(bundle: Bundle, key: String, clazz: Class<*>, defaultValue: Any?): Any? {
            val value = bundle.get(key) ?: return defaultValue
            if (!clazz.isAssignableFrom(value.javaClass)) {
                throw IllegalStateException(
                    String.format(
                        "Invalid conditional user property field type. '%s' expected [%s] but was [%s]",
                        key, clazz.canonicalName, value.javaClass.canonicalName
                    )
                )
            }
            return value
        }
    }
}
