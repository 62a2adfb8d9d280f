/*
 * Base fragment that inflates its ViewBinding by reflection. The first type argument of the
 * subclass's direct generic superclass names the binding class, whose static
 * inflate(LayoutInflater, ViewGroup, boolean) is invoked with attachToParent false. The binding is
 * kept in binding and its root is returned as the fragment view.
 */
package com.dravonia.shuttle.proxy.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType

open class BaseFragment<VB : ViewBinding> : Fragment() {
    var binding: VB? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Works only when the subclass directly extends BaseFragment with a concrete binding type;
        // otherwise the casts below throw.
        val type = javaClass.genericSuperclass
        val parameterizedType = type as ParameterizedType
        val bindingClass = parameterizedType.actualTypeArguments[0] as Class<*>
        try {
            val method = bindingClass.getDeclaredMethod(
                "inflate", LayoutInflater::class.java, ViewGroup::class.java,
                Boolean::class.javaPrimitiveType
            )
            binding = method.invoke(null, layoutInflater, container, false) as VB
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
        // If inflate could not be found or invoked, the exception is only printed, binding stays
        // null and the !! here throws.
        return binding!!.root
    }
}
