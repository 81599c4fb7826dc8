package gardenor.ui.dashboard
