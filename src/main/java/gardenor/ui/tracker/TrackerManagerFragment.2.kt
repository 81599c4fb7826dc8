package gardenor.ui.tracker
