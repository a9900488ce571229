// Stand-in for CameraX (androidx.camera), which no registry serves: a MutableConfig kept in a map.
package androidx.camera.core.impl

class MutableOptionsBundle : MutableConfig {

    private val options = HashMap<String, Any?>()

    override fun <ValueT> insertOption(option: Config.Option<ValueT>, priority: Config.OptionPriority, value: ValueT?) {
        // The priority is ignored here, whereas CameraX's bundle weighs it against the stored
        // value's.
        options[option.id] = value
    }

    @Suppress("UNCHECKED_CAST")
    override fun <ValueT> retrieveOption(option: Config.Option<ValueT>, valueIfMissing: ValueT?): ValueT? {
        return if (options.containsKey(option.id)) options[option.id] as ValueT? else valueIfMissing
    }
}
