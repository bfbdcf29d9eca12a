package com.sa.itoken;

/**
 * 토큰 콜백: registerServiceCallback 쓰레드가 1초마다 남은 시간(초)을 전달하고,
 * callStartServiceCB 는 서비스 메시지 코드를 전달한다.
 */
public interface iTokenCBInterface {
	int cb(int alt);
}
