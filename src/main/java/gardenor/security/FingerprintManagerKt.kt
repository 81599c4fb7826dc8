package gardenor.security
