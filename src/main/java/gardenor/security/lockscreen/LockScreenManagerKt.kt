package gardenor.security.lockscreen
