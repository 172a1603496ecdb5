/*
 * Sorts a button into white key, black key or one of four bass kinds; ehBaixo and ehTecla split
 * the six constants into two groups with no overlap.
 */
package com.obvavo.app;

public enum Tipo {
	TECLA_BRANCA, TECLA_PRETA, BAIXO_NORMAL, BAIXO_DO, BAIXO_LAB, BAIXO_MI;

	public boolean ehTeclaBranca() {
		return this.equals(TECLA_BRANCA);
	}

	public boolean ehTeclaPreta() {
		return this.equals(TECLA_PRETA);
	}

	public boolean ehBaixoNormal() {
		return this.equals(BAIXO_NORMAL);
	}

	public boolean ehBaixoDo() {
		return this.equals(BAIXO_DO);
	}

	public boolean ehBaixoMi() {
		return this.equals(BAIXO_MI);
	}

	public boolean ehBaixoLab() {
		return this.equals(BAIXO_LAB);
	}

	public boolean ehBaixo() {
		return ehBaixo(this);
	}

	/**
	 * A null tipo throws NullPointerException, since equals is called on it.
	 */
	public static boolean ehBaixo(Tipo tipo) {
		return tipo.equals(BAIXO_NORMAL) || tipo.equals(BAIXO_DO)
				|| tipo.equals(BAIXO_LAB) || tipo.equals(BAIXO_MI);
	}

	public static boolean ehTecla(Tipo tipo) {
		return tipo.equals(TECLA_BRANCA) || tipo.equals(TECLA_PRETA);
	}
}
