package gardenor.ui.widget
