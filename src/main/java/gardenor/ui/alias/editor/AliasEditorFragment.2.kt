package gardenor.ui.alias.editor
