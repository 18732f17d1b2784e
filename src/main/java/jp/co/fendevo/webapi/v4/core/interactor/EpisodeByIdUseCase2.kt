/*
 * Loads the list of SerialEntity.Serial items for an integer id from the content repository.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.SerialEntity

class EpisodeByIdUseCase2(private val episodeRepository: ContentRepository) : UseCase<List<SerialEntity.Serial>, Int>() {
    override suspend fun run(id: Int) = episodeRepository.getSerialList(id)

}
