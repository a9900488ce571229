package app.viewmodel.feedback.repository

import app.viewmodel.feedback.repository.datasource.DataSource

class GetMainUpdate(
    hsAiRepository: DataSource,
)
