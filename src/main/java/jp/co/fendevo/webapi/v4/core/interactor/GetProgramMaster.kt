package jp.co.fendevo.webapi.v4.core.interactor

import jp.co.fendevo.webapi.v4.core.interactor.UseCase.EmptyParams
import jp.co.fendevo.webapi.v4.core.repo.ContentRepository
import jp.co.fendevo.webapi.v4.core.model.ProgramEntity

class GetProgramMaster(private val episodeRepository: ContentRepository) : UseCase<ProgramEntity, EmptyParams>() {

    private suspend fun load() = episodeRepository.getPrograms()

    /**
     * Ignores its EmptyParams argument; the program list comes from getPrograms alone.
     */
    override suspend fun run(params: EmptyParams) = load()

}
