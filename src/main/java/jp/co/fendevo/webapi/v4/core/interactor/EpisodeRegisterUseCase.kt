/*
 * Fetches serial detail from the content repository for a SerialParam from app.params, and returns
 * the repository's SerialDetailEntity result unchanged.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import app.params.SerialParam
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.SerialDetailEntity

class EpisodeRegisterUseCase(private val episodeRepository: ContentRepository) : UseCase<SerialDetailEntity, SerialParam>() {
    override suspend fun run(param: SerialParam) = episodeRepository.getSerialDetail(param)

}
