package gardenor.ui.register
