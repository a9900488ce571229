// Stand-in for CameraX (androidx.camera), which no registry serves: use-case options by id.
package androidx.camera.core.impl

interface Config {

    fun <ValueT> retrieveOption(option: Option<ValueT>, valueIfMissing: ValueT?): ValueT?

    class Option<T> internal constructor(val id: String)

    /**
     * Only OPTIONAL exists here; CameraX also defines higher priorities such as REQUIRED.
     */
    enum class OptionPriority {
        OPTIONAL
    }
}
