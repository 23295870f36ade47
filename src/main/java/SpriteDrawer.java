import javax.microedition.lcdui.Graphics;

public final class SpriteDrawer
{
	//Particules vivantes au plus
	private static final int MAX = 32;
	//Par particule, 9 entiers : x, y, vx, vie (frames), ax (ajouté à vx), vy, taille (px), couleur, fondu (dernières frames assombries)
	private static int data[] = new int[MAX * 9];
	//Particules vivantes
	private static int count = 0;

	//-----------------------------------------
	//Ajoute une particule (ignorée quand le tableau est plein)
	//-----------------------------------------

	public static void addParticle(int _x, int _y, int _vx, int _life, int _ax, int _vy, int _size, int _colour, int _fade)
	{
		if(count >= MAX)
		{
			return;
		}
		int o = count * 9;
		data[o] = _x;
		data[o + 1] = _y;
		data[o + 2] = _vx;
		data[o + 3] = _life;
		data[o + 4] = _ax;
		data[o + 5] = _vy;
		data[o + 6] = _size;
		data[o + 7] = _colour;
		data[o + 8] = _fade;
		count++;
	}

	//-----------------------------------------
	//Affiche, déplace et retire les particules
	//-----------------------------------------

	public static void paint(Graphics g)
	{
		int i = 0;
		while(i < count)
		{
			int o = i * 9;
			int life = data[o + 3];
			int fade = data[o + 8];
			int colour = data[o + 7];
			//Assombrie pendant ses dernières frames
			if(life < fade)
			{
				// Each channel is scaled by life/fade. With fade 10 and life 5, 0xFF becomes 0x7F.
				colour = (((colour >> 16) & 0xFF) * life / fade) << 16 | (((colour >> 8) & 0xFF) * life / fade) << 8 | (colour & 0xFF) * life / fade;
			}
			g.setColor(colour);
			g.fillRect(data[o], data[o + 1], data[o + 6], data[o + 6]);
			//Déplacement
			data[o] += data[o + 2];
			// Acceleration is added after the move, so it first shows in the next frame's x.
			data[o + 2] += data[o + 4];
			data[o + 1] += data[o + 5];
			//Morte : remplacée par la dernière
			if(--data[o + 3] <= 0)
			{
				count--;
				// The last live particle is copied into this slot and i is not advanced, so the
				// moved particle is still drawn this frame. Order is not kept.
				System.arraycopy(data, count * 9, data, o, 9);
			}
			else
			{
				i++;
			}
		}
	}
}
