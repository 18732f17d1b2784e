/*
 * Passes a PremiumListParam unchanged to the repository's getPremiumList and returns the resulting
 * PremiumListEntity; run only delegates to load, adding no checks or mapping.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import app.params.PremiumListParam
import jp.co.fendevo.webapi.v4.core.model.PremiumListEntity

class GetPremiumListUseCase(private val episodeRepository: ContentRepository) : UseCase<PremiumListEntity, PremiumListParam>() {

    private suspend fun load(params: PremiumListParam) = episodeRepository.getPremiumList(params)

    override suspend fun run(params: PremiumListParam) = load(params)

}
