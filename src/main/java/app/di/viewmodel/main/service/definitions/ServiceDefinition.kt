package app.di.viewmodel.main.service.definitions

import app.di.viewmodel.main.service.data.source.ServiceImpl
import injection.container.core.scope.Scope
import injection.container.core.parameter.ParametersHolder

object ServiceDefinition {
    /**
     * get() takes ServiceImpl's argument from this Scope, typed by its constructor parameter.
     */
    val instance: Scope.(ParametersHolder) -> ServiceImpl = {
        ServiceImpl(get())
    }
}
