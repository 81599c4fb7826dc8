package gardenor.ui.alias.search

// The one copy of this transformer is gardenor.ui.alias.manager.usecase.FLATTEN_ALIASES.
internal typealias FLATTEN_ALIASES = gardenor.ui.alias.manager.usecase.FLATTEN_ALIASES
