package gardenor.utils
