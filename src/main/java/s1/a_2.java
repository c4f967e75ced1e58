package s1;

import com.google.android.gms.common.api.internal.StatusExceptionMapper;

public interface a_2 extends StatusExceptionMapper {
}
