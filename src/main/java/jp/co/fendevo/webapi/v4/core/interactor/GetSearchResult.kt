/*
 * Runs a search by passing the SearchResultParam unchanged to the repository's searchPrograms and
 * returns its SearchResultEntity; run only forwards to load, with no extra checks.
 */
package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import app.params.SearchResultParam
import jp.co.fendevo.webapi.v4.core.model.SearchResultEntity

class GetSearchResult(private val episodeRepository: ContentRepository) : UseCase<SearchResultEntity, SearchResultParam>() {

    private suspend fun load(params: SearchResultParam) = episodeRepository.searchPrograms(params)

    override suspend fun run(params: SearchResultParam) = load(params)

}
