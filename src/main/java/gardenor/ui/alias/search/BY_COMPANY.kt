package gardenor.ui.alias.search

// The one copy of this comparator is gardenor.ui.alias.manager.usecase.BY_COMPANY.
internal typealias BY_COMPANY = gardenor.ui.alias.manager.usecase.BY_COMPANY
