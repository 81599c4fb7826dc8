package gardenor.api.scope
