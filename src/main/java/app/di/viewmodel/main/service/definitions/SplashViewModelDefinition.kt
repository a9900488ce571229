/*
 * Holds a Koin definition lambda that builds a SplashViewModel from the current scope.
 */
package app.di.viewmodel.main.service.definitions

import com.dormevo.camera.cute.interest.model.SplashViewModel
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object SplashViewModelDefinition {
    /**
     * The ParametersHolder goes unused, so only get() from this Scope supplies the constructor
     * argument.
     */
    val instance: Scope.(ParametersHolder) -> SplashViewModel = {
        SplashViewModel(get())
    }
}
