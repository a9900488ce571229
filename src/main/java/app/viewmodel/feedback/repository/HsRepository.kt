/*
 * Repository that Koin builds from a DataSource given to its constructor.
 */
package app.viewmodel.feedback.repository

import com.dormevo.camera.cute.interest.model.repository.datasource.DataSource

class HsRepository(
    hsAiRepository: DataSource,
)
