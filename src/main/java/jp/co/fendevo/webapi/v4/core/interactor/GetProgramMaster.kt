package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.interactor.UseCase.NoParams
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository

class GetProgramMaster(private val episodeRepository: ContentRepository) : UseCase<NoParams>() {

    private suspend fun load() = episodeRepository.getPrograms()

    /**
     * Ignores its NoParams argument; the program list comes from getPrograms alone.
     */
    override suspend fun run(params: NoParams) = load()

}
