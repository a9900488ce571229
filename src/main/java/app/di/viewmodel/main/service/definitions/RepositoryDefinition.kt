package app.di.viewmodel.main.service.definitions

import app.di.viewmodel.main.service.data.source.RepositoryImpl
import injection.container.core.scope.Scope
import injection.container.core.parameter.ParametersHolder

object RepositoryDefinition {
    /**
     * get() resolves the argument type from RepositoryImpl's constructor, not from call-site
     * parameters.
     */
    val instance: Scope.(ParametersHolder) -> RepositoryImpl = {
        RepositoryImpl(get())
    }
}
