// freeze()는 라이브러리의 internal 멤버이므로 접근 경고를 억제합니다.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow

// 변환 결과를 고정(freeze)하여 저장 이후의 변경을 막는 DataStore 래퍼입니다.
class DelegatingFlow(private val delegate: DataStore<Preferences>) : DataStore<Preferences> {
	/**
	 * transform must return a MutablePreferences; any other Preferences fails this cast with
	 * ClassCastException.
	 */
	override suspend fun updateData(transform: suspend (t: Preferences) -> Preferences): Preferences {
		return delegate.updateData {
			val transformed = transform(it)
			(transformed as MutablePreferences).freeze()
			transformed
		}
	}

	override val data: Flow<Preferences>
		get() = delegate.data
}
