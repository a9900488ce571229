package app.di.viewmodel.main.service.definitions

import com.dormevo.camera.cute.interest.model.SplashViewModel
import injection.container.core.scope.Scope
import injection.container.core.parameter.ParametersHolder

object SplashViewModelDefinition {
    /**
     * Each call constructs a new SplashViewModel around a dependency taken from the Scope.
     */
    val instance: Scope.(ParametersHolder) -> SplashViewModel = {
        SplashViewModel(get())
    }
}
