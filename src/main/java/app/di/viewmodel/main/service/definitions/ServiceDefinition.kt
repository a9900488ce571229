package app.di.viewmodel.main.service.definitions

import app.viewmodel.feedback.repository.SplashRepository
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object ServiceDefinition {
    /**
     * get() takes SplashRepository's argument from this Scope, typed by its constructor parameter.
     */
    val instance: Scope.(ParametersHolder) -> SplashRepository = {
        SplashRepository(get())
    }
}
