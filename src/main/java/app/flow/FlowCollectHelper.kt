package app.flow

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/**
 * 현재 Preferences의 변경 가능한 복사본에 콜백을 실행하고 그 결과를 저장합니다.
 * @param block 복사본을 수정하는 콜백 (suspend 지원)
 * @return 저장된 Preferences
 */
public suspend fun DataStore<Preferences>.awaitSession(block: suspend (MutablePreferences) -> Unit): Preferences {
	// Edits apply to a copy; if block throws, updateData writes nothing.
	return updateData {
		it.toMutablePreferences().apply { block(this) }
	}
}
