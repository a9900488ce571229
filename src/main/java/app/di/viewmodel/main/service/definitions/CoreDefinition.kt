package app.di.viewmodel.main.service.definitions

import app.di.viewmodel.main.service.data.source.local.CoreService
import injection.container.core.scope.Scope
import injection.container.core.parameter.ParametersHolder

object CoreDefinition {
    /**
     * Needs nothing from the scope, so each call builds a fresh CoreService.
     */
    val instance: Scope.(ParametersHolder) -> CoreService = {
        CoreService()
    }
}
