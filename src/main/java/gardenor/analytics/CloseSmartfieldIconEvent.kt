/*
 * Smartfield icon close event, sent without a screen and as success.
 */
package gardenor.analytics

class CloseSmartfieldIconEvent(): Event("CloseSmartfieldIcon")
