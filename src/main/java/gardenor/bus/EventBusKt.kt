package gardenor.bus
