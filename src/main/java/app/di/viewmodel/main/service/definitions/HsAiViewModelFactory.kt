/*
 * Supplies Koin with an HsAiViewModel as a two-argument function of Scope and ParametersHolder;
 * the parameters are never read.
 */
package app.di.viewmodel.main.service.definitions

import app.viewmodel.feedback.repository.HsRepository
import com.dormevo.camera.cute.interest.model.HsAiViewModel

import kotlin.jvm.internal.Lambda
import kotlin.jvm.functions.Function2

import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

object HsAiViewModelFactory : Lambda<HsAiViewModel>(2), Function2<Scope, ParametersHolder, HsAiViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): HsAiViewModel {
        // Its only constructor argument is the HsRepository resolved by class, with no qualifier
        // and no parameters.
        return HsAiViewModel(
            scope.get<HsRepository>(
                HsRepository::class, null, null
            ),
        )
    }

}
