package app.di.viewmodel.main.service.definitions

import com.dormevo.camera.cute.interest.model.repository.datasource.DataSource
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object CoreDefinition {
    /**
     * Needs nothing from the scope, so each call builds a fresh DataSource.
     */
    val instance: Scope.(ParametersHolder) -> DataSource = {
        DataSource()
    }
}
