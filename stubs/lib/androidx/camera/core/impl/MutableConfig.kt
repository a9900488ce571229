// Stand-in for CameraX (androidx.camera), which no registry serves: options a builder collects.
package androidx.camera.core.impl

interface MutableConfig : Config {

    /**
     * Only the prioritized insert exists here; CameraX's MutableConfig also has a plain
     * insertOption and removeOption.
     */
    fun <ValueT> insertOption(option: Config.Option<ValueT>, priority: Config.OptionPriority, value: ValueT?)
}
