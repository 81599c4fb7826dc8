package gardenor.data
