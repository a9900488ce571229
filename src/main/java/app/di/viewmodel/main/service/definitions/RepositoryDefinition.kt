package app.di.viewmodel.main.service.definitions

import app.viewmodel.feedback.repository.MaRepository
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object RepositoryDefinition {
    /**
     * get() resolves the argument type from MaRepository's constructor, not from call-site
     * parameters.
     */
    val instance: Scope.(ParametersHolder) -> MaRepository = {
        MaRepository(get())
    }
}
