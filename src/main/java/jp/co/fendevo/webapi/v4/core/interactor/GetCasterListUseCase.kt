/*
 * Fetches a CasterListEntity by passing the integer argument unchanged to the repository's
 * getCasterList; run only forwards to load.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.CasterListEntity

class GetCasterListUseCase(private val episodeRepository: ContentRepository) : UseCase<CasterListEntity, Int>() {

    private suspend fun load(id: Int) = episodeRepository.getCasterList(id)

    override suspend fun run(params: Int) = load(params)

}
