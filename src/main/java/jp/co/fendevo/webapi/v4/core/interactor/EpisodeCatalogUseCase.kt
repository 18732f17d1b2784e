/*
 * Loads pickup content from the content repository as a PickupEntity. It takes no real input, so
 * callers pass UseCase.EmptyParams as the parameter.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.interactor.UseCase.EmptyParams
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.PickupEntity

class EpisodeCatalogUseCase(private val episodeRepository: ContentRepository) : UseCase<PickupEntity, EmptyParams>() {
    override suspend fun run(param: EmptyParams) = episodeRepository.getPickups()
}
