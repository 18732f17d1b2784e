/*
 * Produces a PremiumPageEntity by handing the whole EpisodeListParam to the repository's
 * getPremiumPage; run delegates to load with no validation or transformation of its own.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import app.params.EpisodeListParam
import jp.co.fendevo.webapi.v4.core.model.PremiumPageEntity

class GetPremiumPageUseCase(private val episodeRepository: ContentRepository) : UseCase<PremiumPageEntity, EpisodeListParam>() {

    private suspend fun load(params: EpisodeListParam) = episodeRepository.getPremiumPage(params)

    override suspend fun run(params: EpisodeListParam) = load(params)

}
