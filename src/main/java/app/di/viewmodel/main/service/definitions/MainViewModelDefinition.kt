/*
 * Holds a Koin definition lambda that builds a MainViewModel from the current scope.
 */
package app.di.viewmodel.main.service.definitions

import com.dormevo.camera.cute.interest.model.MainViewModel
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object MainViewModelDefinition {
    /**
     * get() picks its dependency by MainViewModel's constructor parameter type and throws if no
     * matching definition is registered.
     */
    val instance: Scope.(ParametersHolder) -> MainViewModel = {
        MainViewModel(get())
    }
}
