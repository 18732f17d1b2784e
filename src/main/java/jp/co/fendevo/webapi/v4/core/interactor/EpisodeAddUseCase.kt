/*
 * Fetches caster detail from the content repository for a CasterDetailParam from app.params, and
 * returns the repository's CasterDetailEntity result unchanged.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import app.params.CasterDetailParam
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.CasterDetailEntity

class EpisodeAddUseCase(private val episodeRepository: ContentRepository) : UseCase<CasterDetailEntity, CasterDetailParam>() {
    override suspend fun run(param: CasterDetailParam) = episodeRepository.getCasterDetail(param)

}
