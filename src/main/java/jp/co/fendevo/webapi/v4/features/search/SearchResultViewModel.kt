/*
 * Loads search results and program master data for the UI by running two use cases and posting
 * each success into its own single-shot live event; failures go to the inherited handleFailure.
 * Callers start loading with getProgram or getSearchResult and observe programData or
 * searchResultData. The two requests are independent and need no order.
 */
package jp.co.fendevo.webapi.v4.features.search

import app.params.SearchResultParam
import app.ui.BaseViewModel
import app.ui.SingleLiveEvent
import jp.co.fendevo.webapi.v4.core.interactor.GetProgramMaster
import jp.co.fendevo.webapi.v4.core.interactor.GetSearchResult
import jp.co.fendevo.webapi.v4.core.interactor.UseCase
import jp.co.fendevo.webapi.v4.core.model.ProgramEntity
import jp.co.fendevo.webapi.v4.core.model.SearchResultEntity

class SearchResultViewModel(getSearchResult: GetSearchResult, getProgramMaster: GetProgramMaster) : BaseViewModel() {
    private val searchResultUseCase = getSearchResult
    private val programMasterUseCase = getProgramMaster

    var searchResultData = SingleLiveEvent<SearchResultEntity>()
        private set
    var programData = SingleLiveEvent<ProgramEntity>()
        private set

    private fun handleProgramMaster(programEntity: ProgramEntity) {
        programData.postValue(programEntity)
    }

    private fun handleSearchResult(searchResultEntity: SearchResultEntity) {
        searchResultData.postValue(searchResultEntity)
    }

    fun getProgram() {
        // The program master request takes no input. fold sends a failure to handleFailure and a
        // success to handleProgramMaster.
        programMasterUseCase(UseCase.EmptyParams()) {
            it.fold(::handleFailure, ::handleProgramMaster)
        }
    }

    fun getSearchResult(searchResultParam: SearchResultParam) {
        searchResultUseCase(searchResultParam) {
            it.fold(::handleFailure, ::handleSearchResult)
        }
    }
}
