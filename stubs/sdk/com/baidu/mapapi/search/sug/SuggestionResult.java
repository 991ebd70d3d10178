// Stand-in for the Baidu search SDK: input suggestions (the app asks for none).
package com.baidu.mapapi.search.sug;

public class SuggestionResult {
}
