package app.di.viewmodel.main.service.definitions

import app.di.viewmodel.main.service.data.repository.HsRepository
import com.dormevo.camera.cute.interest.model.HsAiViewModel

import kotlin.jvm.internal.Lambda
import kotlin.jvm.functions.Function2

import u9f15u7229u7c3e.u9b1au9b1au9dd9u8c9cu7c72.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e.u9dd9u8836u9f98u7c72u9f98u77e1u9f15u9f47.u8836u9c45u9f15 as Scope
import u9f15u7229u7c3e.u9b1au9b1au9dd9u8c9cu7c72.u7cf4u8836u7ac8u98b1u7675u7c72u9f15u7675u7c3e.u7229u98b1.u8836u9c45u9f15 as ParametersHolder

/**
 * The 2 given to Lambda is the arity and must match the two parameters of invoke.
 */
object HsAiViewModelFactory : Lambda<HsAiViewModel>(2), Function2<Scope, ParametersHolder, HsAiViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): HsAiViewModel {
        // Each call creates a new HsAiViewModel, taking its HsRepository from the given scope by
        // class.
        return HsAiViewModel(
            p1.鬚鬚鷙貜籲<HsRepository>(
                HsRepository::class, null, null
            ),
        )
    }

}
